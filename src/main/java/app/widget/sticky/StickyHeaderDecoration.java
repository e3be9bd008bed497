/*
 * Draws a pinned header over a RecyclerView that uses a LinearLayoutManager. On each onDrawOver it
 * takes the first visible child the StickyChecker marks as sticky and records its adapter
 * position. It then binds one reusable header holder to the position that should be pinned and
 * draws it at the top, shifted upward while the next sticky child pushes into it. Positions are
 * appended to stickyPositions as first seen, and that list decides which earlier header stays
 * pinned.
 */
package app.widget.sticky;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /** checker */
    private StickyChecker checker;
    /** 画笔 */
    private Paint paint;
    /** 记录 sticky view 的位置，主要用于进行悬浮部分的切换等操作 */
    private List<Integer> stickyPositions;
    /** 记录当前显示的悬浮位置 */
    private int currentPosition = -1;
    /** 记录悬浮 viewHolder */
    private RecyclerView.ViewHolder stickyHolder;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /** 悬浮 View */
    private View stickyView;
    /** sticky view 的高度 */
    private int stickyHeight;
    /** sticky view 需要偏移量时的偏移值 */
    private int stickyOffset;
    /** 当前可见的 child 中是否有 sticky view */
    private boolean hasStickyChild;

    public StickyHeaderDecoration() {
        stickyPositions = new ArrayList<>();
        checker = new TagStickyChecker();

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // An empty adapter draws nothing and keeps the previous state.
        if(parent.getAdapter().getItemCount() <= 0) {
            return;
        }

        layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        hasStickyChild = false;

        int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if(!checker.isStickyView(child)) {
                continue;
            }

            hasStickyChild = true;
            // 创建一份用于重用
            createHolder(parent);
            // 根据当前的 child 位置来设置缓存的 header holder
            recordPosition(i);

            // A sticky child at or above the top edge is being covered, so the header is rebound
            // to the first visible adapter position.
            if(child.getTop() <= 0) {
                // 如果当前的 child 已经滑出屏幕，那么就根据首个 visible 的 item 来重置悬浮的内容
                updateSticky(layoutManager.findFirstVisibleItemPosition(), parent.getMeasuredWidth());
            } else {
                // 如果当前 child 还没滑出屏幕，就根据这个内容来判断
                if(stickyPositions.size() > 0) {
                    if(stickyPositions.size() == 1) {
                        updateSticky(stickyPositions.get(0), parent.getMeasuredWidth());
                    } else {
                        // With several recorded headers, the pinned one is the entry recorded just
                        // before this child's; that is the previous list header only when
                        // positions were recorded in ascending order.
                        final int i1 = toAbsolutePosition(i);
                        int index = stickyPositions.lastIndexOf(i1);
                        if(index >= 1) {
                            // 确定上一个悬浮的位置
                            updateSticky(stickyPositions.get(index - 1), parent.getMeasuredWidth());
                        }
                    }
                }
            }

            // While the sticky child sits within the header's height from the top, the header is
            // pushed up by the overlap; e.g. stickyHeight 100 and child top 30 give stickyOffset
            // 70, so the header's bottom meets the child at 30.
            if (child.getTop() > 0 && child.getTop() <= stickyHeight) {
                stickyOffset = stickyHeight - child.getTop();
            } else {
                // When the first sticky child is already at the top, the push comes from a second
                // sticky child, if one is visible.
                stickyOffset = 0;
                // 找到下一个 sticky view
                View stickyNext = findStickyView(parent);
                if(stickyNext != null && stickyNext.getTop() <= stickyHeight) {
                    stickyOffset = stickyHeight - stickyNext.getTop();
                }
            }

            drawSticky(c);
            break;
        }

        if(!hasStickyChild) {
            stickyOffset = 0;
            // With no sticky child on screen, the last recorded header is rebound only when the
            // visible children reach the end of the adapter; otherwise the header keeps its
            // current binding.
            if(layoutManager.findFirstVisibleItemPosition() + parent.getChildCount() == parent.getAdapter().getItemCount() && stickyPositions.size() > 0) {
                updateSticky(stickyPositions.get(stickyPositions.size() - 1), parent.getMeasuredWidth());
            }
            drawSticky(c);
        }

    }

    /**
     * 如果当前显示之中有两个 sticky view，那么需要往第二个挪动
     * @param parent
     * @return
     */
    private View findStickyView(RecyclerView parent) {
        // Returns the second visible sticky child in layout order, or null when fewer than two are
        // visible.
        int count = 0;
        View findView = null;

        for(int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if(checker.isStickyView(v)) {
                count ++;
                findView = v;
            }
            if(count == 2) {
                break;
            }
        }

        if(count >= 2) {
            return findView;
        }

        return null;
    }

    /**
     * 更新 sticky 头的内容
     * @param position
     * @param parentWidth
     */
    private void updateSticky(int position, int parentWidth) {
        // currentPosition starts at -1, so the first call binds; later calls are skipped when the
        // position is unchanged, avoiding a rebind every frame, or when no holder exists yet.
        if(currentPosition == position || stickyHolder == null) {
            return;
        }
        // 记录当前正在使用的 position
        currentPosition = position;
        // 根据 position 设置 header
        adapter.onBindViewHolder(stickyHolder, currentPosition);
        // 重置宽高信息当前的 header
        layoutStickyView(parentWidth);
        // 获取已经测量过的高度
        stickyHeight = stickyHolder.itemView.getBottom() - stickyHolder.itemView.getTop();
    }

    /**
     * 记录当前 child 的实际位置
     * @param position
     */
    private void recordPosition(int position) {
        int absolute = toAbsolutePosition(position);
        if(!stickyPositions.contains(absolute)) {
            stickyPositions.add(absolute);
        }
    }

    /**
     * 获取相对于所有列表的位置
     * @param localPosition
     * @return
     */
    private int toAbsolutePosition(int localPosition) {
        // Child index plus first visible position, which assumes children are ordered like adapter
        // positions, as in a LinearLayoutManager.
        return layoutManager.findFirstVisibleItemPosition() + localPosition;
    }

    /**
     * 获取 ViewType，从中取出 holder 并赋值给 {@link #stickyHolder}
     * @param parent
     */
    private void createHolder(RecyclerView parent) {
        // The adapter and holder are fetched only once per decoration; the view type passed to
        // onCreateViewHolder comes from the checker.
        if(adapter != null) {
            return;
        }
        adapter = parent.getAdapter();
        stickyHolder = adapter.onCreateViewHolder(parent, checker.getStickyOffset());
        stickyView = stickyHolder.itemView;
    }

    /**
     * 对悬浮的 header 进行重新的 layout
     * @param width
     */
    private void layoutStickyView(int width) {
        if(stickyView != null && stickyView.isLayoutRequested()) {
            int widthSpec = (View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY));
            ViewGroup.LayoutParams layoutParams = stickyView.getLayoutParams();
            int heightSpec;
            // A fixed positive layout height is measured exactly; MATCH_PARENT and WRAP_CONTENT,
            // being negative, fall back to UNSPECIFIED so the view takes its content height.
            if(layoutParams != null && layoutParams.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(
                        layoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            stickyView.measure(widthSpec, heightSpec);
            stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
        }
    }

    /**
     * 绘制
     * @param c
     */
    private void drawSticky(Canvas c) {
        if(stickyView == null) {
            return;
        }
        int count = c.save();
        // Moving the canvas up by stickyOffset slides the header off the top; restoring afterwards
        // keeps the shift from affecting later drawing.
        c.translate(0, -stickyOffset);
        stickyView.draw(c);
        c.restoreToCount(count);
    }
    
}
