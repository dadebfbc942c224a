/*
 * Base RecyclerView adapter that wraps subclass data with an optional advert row at position 0 and
 * an optional new-people row at the last position. Subclasses supply the holders and the data
 * count. Each holder binds itself from the raw adapter position, which includes the advert offset.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import galmeto.imzhimai.com.zhimai.callback.BaseViewHolder;

public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int VIEW_TYPE_AD = 102;
    private static final int VIEW_TYPE_NEW_PEOPLE = 103;

    private boolean isNewPeopleShow = false;
    private boolean isAdvert = true;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The advert holder is used only while adverts are enabled. The new-people type gets its own
        // holder. Every other type goes to the normal holder.
        if (viewType == VIEW_TYPE_NEW_PEOPLE) return onNewPeopleViewHolder();
        return isAdvert && viewType == VIEW_TYPE_AD ? onAdvert(parent, viewType) : onCreadNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // On a staggered grid, the last row spans every column.
        if (position == getItemCount() - 1 && holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        // For example, 10 data items with both extras on give 12 rows.
        return getDataCount() + (isNewPeopleShow ? 1 : 0) + (!isAdvert ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With no data and only the new-people row on, the count is 1 and position 0 gets the
        // new-people type.
        if (isNewPeopleShow && position == getItemCount() - 1) return VIEW_TYPE_NEW_PEOPLE;
        // Positions are not shifted, so getDataViewType receives the raw adapter position.
        return isAdvert && position == 0 ? VIEW_TYPE_AD : getDataViewType(position);
    }

    protected int getDataViewType(int position) {
        return 0;
    }

    protected abstract BaseViewHolder onAdvert(ViewGroup parent, int viewType);

    /**
     * Neither setter notifies the adapter; a refresh must follow for the row count to change.
     */
    public void setAdvertShow(boolean isAdvert) {
        this.isAdvert = isAdvert;
    }

    protected abstract BaseViewHolder onNewPeopleViewHolder();

    public void setIsNewPeople(boolean isNewPeopleShow){
        this.isNewPeopleShow = isNewPeopleShow;

    }

    protected abstract BaseViewHolder onCreadNormalViewHolder(ViewGroup parent, int viewType);
    public abstract int getDataCount();
}
