/*
 * Loading-overlay logic like BaseFragment's, but without a handler. Subclasses call
 * showLoadingConfirm and cancelLoadingConfirm directly, so the calls must already be on the thread
 * that owns the views.
 */
package galmeto.imzhimai.com.zhimai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import galmeto.imzhimai.com.zhimai.R;

public abstract class BaseListFragment extends Fragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View show_loading;
    private View linearShowLoading;
    private ImageView spaceshipImage;

    /**
     * The empty click listener makes the overlay clickable, so touches stop there rather than
     * reaching the list beneath.
     */
    private void initLoadingFindView(View view) {
        show_loading = view.findViewById(R.id.show_loading);
        linearShowLoading = view.findViewById(R.id.linearShowLoading);
        spaceshipImage = (ImageView) view.findViewById(R.id.spaceshipImage);
        if (show_loading != null) {
            show_loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }


    /**
     * Looks up all three overlay views in the given view and remembers them. It shows them only
     * when every one exists.
     */
    protected void showLoadingConfirm(View view){
        initLoadingFindView(view);
        if (show_loading != null && linearShowLoading != null && spaceshipImage != null) {
            show_loading.setVisibility(View.VISIBLE);
            linearShowLoading.setVisibility(View.VISIBLE);
            Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
            spaceshipImage.startAnimation(loadingAnimation);
        }
    }

    /**
     * Hides the views remembered by the latest showLoadingConfirm. Calling it before any show does
     * nothing because the fields are still null.
     */
    protected void cancelLoadingConfirm(){
        if (show_loading != null && linearShowLoading != null && spaceshipImage != null) {
            show_loading.setVisibility(View.GONE);
            linearShowLoading.setVisibility(View.GONE);
            spaceshipImage.clearAnimation();
        }
    }
}
