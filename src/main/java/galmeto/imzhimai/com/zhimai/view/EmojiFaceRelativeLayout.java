/*
 * onFinishInflate builds the panel once the layout's children exist, using the emoji pages that
 * EmojiFaceConversionUtil holds. Each page becomes a GridView, the grids become the ViewPager's
 * pages, and a PointView under the pager follows the selected page. Grid taps go to onFaceClick,
 * which edits the Editable of the EditText passed to setEditText, so taps made before that call do
 * nothing. The pager's height is fixed from the tallest page's row count times the cell size.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.EmojiChatEmoji;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;

/**
 * Input bar with an emoji panel. Its child with the id ll_facechoose (shown and hidden by the
 * callers) is filled with pages of emoji, 20 and a delete key per page, with page dots below.
 * Tapping an emoji inserts its code, shown as the picture, at the cursor of the EditText given by
 * setEditText; the delete key removes the emoji code or character before the cursor.
 */
public class EmojiFaceRelativeLayout extends RelativeLayout {

    /**
     * Columns per grid page; together with the page sizes this decides how many rows, and so how
     * much height, the pager gets.
     */
    private static final int COLUMNS = 7;
    /**
     * Side of one cell in dp; at density 2 a cell is 80 px.
     */
    private static final int CELL_DP = 40;

    /**
     * Null until setEditText is called; onFaceClick returns at once while it is null.
     */
    private EditText editText;

    public EmojiFaceRelativeLayout(Context context) {
        super(context);
    }

    public EmojiFaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiFaceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text box the panel types into. */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup happens only after inflation because the child doesn't exist before then;
        // without a ViewGroup of that id no panel is built.
        View panel = findViewById(R.id.ll_facechoose);
        if (panel instanceof ViewGroup) {
            buildPanel((ViewGroup) panel);
        }
    }

    private void buildPanel(ViewGroup panel) {
        EmojiFaceConversionUtil util = EmojiFaceConversionUtil.getInstace();
        // The emoji list is read once per process, by whoever needs it first.
        if (util.emojiLists.isEmpty()) {
            util.getFileText(getContext());
        }
        final List<List<EmojiChatEmoji>> pages = util.emojiLists;
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: 40 dp at density 1.5 gives 60 px.
        final int cellSize = (int) (CELL_DP * density);

        final List<View> pageViews = new ArrayList<View>();
        int rows = 1;
        for (final List<EmojiChatEmoji> page : pages) {
            // Rows are rounded up, so a page of 21 entries needs (21 + 6) / 7 = 3 rows; the
            // largest count over all pages is kept, and it stays 1 when there are no pages.
            rows = Math.max(rows, (page.size() + COLUMNS - 1) / COLUMNS);
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            grid.setGravity(Gravity.CENTER);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setAdapter(new FaceAdapter(page, cellSize));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the page's adapter shows, so the tapped
                    // entry is passed on directly.
                    onFaceClick(page.get(position));
                }
            });
            pageViews.add(grid);
        }

        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each grid is created once and reused; destroyItem detaches it so it can be added
                // again when its page comes back into range.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The pager gets a fixed height: 3 rows of 60 px give 180 px, enough for the tallest page.
        panel.addView(pager, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rows * cellSize));

        final PointView dots = new PointView(getContext());
        dots.setCount(pageViews.size());
        // With one page or none the dots are hidden.
        dots.setVisibility(pageViews.size() > 1 ? View.VISIBLE : View.GONE);
        panel.addView(dots, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dots.setIndex(position);
            }
        });
    }

    private void onFaceClick(EmojiChatEmoji emoji) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        // A negative selection start (no cursor) falls back to the end of the text.
        int cursor = editText.getSelectionStart() < 0 ? text.length() : editText.getSelectionStart();
        // The delete key is recognised by its drawable id, not by where it sits on the page.
        if (emoji.getId() == R.drawable.emoji_face_del_icon) {
            if (cursor == 0) {
                return;
            }
            String before = text.subSequence(0, cursor).toString();
            // By default one character goes. With "ab[微笑]" and the cursor at 6, the last "[" is at
            // 2, so delete(2, 6) leaves "ab".
            int start = cursor - 1;
            // A whole emoji code such as "[微笑]" goes at once.
            if (before.endsWith("]") && before.lastIndexOf("[") != -1) {
                start = before.lastIndexOf("[");
            }
            text.delete(start, cursor);
        } else if (!TextUtils.isEmpty(emoji.getCharacter())) {
            // Entries with an empty code insert nothing; others insert at the cursor the text
            // addFace returns for their id and code.
            text.insert(cursor, EmojiFaceConversionUtil.getInstace()
                    .addFace(getContext(), emoji.getId(), emoji.getCharacter()));
        }
    }

    /** One page of emoji pictures; blank entries (id 0) show nothing. */
    private static class FaceAdapter extends BaseAdapter {
        private final List<EmojiChatEmoji> faces;
        private final int cellSize;

        FaceAdapter(List<EmojiChatEmoji> faces, int cellSize) {
            this.faces = faces;
            this.cellSize = cellSize;
        }

        @Override
        public int getCount() {
            return faces.size();
        }

        @Override
        public Object getItem(int position) {
            return faces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep the size, padding and scale set when they were first made; only
            // new cells are set up here.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(parent.getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
                // The padding is a fifth of the cell on each side, so a 60 px cell leaves a 36 px
                // area for the picture.
                int padding = cellSize / 5;
                image.setPadding(padding, padding, padding, padding);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            int id = faces.get(position).getId();
            // Clearing the picture for id 0 stops a recycled cell from still showing the emoji it
            // held before.
            if (id != 0) {
                image.setImageResource(id);
            } else {
                image.setImageDrawable(null);
            }
            return image;
        }
    }
}
