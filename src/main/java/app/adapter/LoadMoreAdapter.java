/*
 * A paging RecyclerView adapter that adds one load-more footer row while more data is expected and
 * asks a listener for the next page when that footer is bound. It tracks the next request offset,
 * whether more data exists, and whether a request is in flight. setLoadMoreData fills the first
 * page and computes offset and hasMore. Binding the footer sets loading and calls loadMore with
 * the offset and page size. The caller answers with addLoadMoreData, which clears loading,
 * advances offset and recomputes hasMore. While loading is set, binding is skipped, so the footer
 * cannot send a second request.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter {

    protected static final int NO_VALUE = -1;

    protected static final int NO_POSITION = -1;

    public static final int TYPE_LOAD_MORE = 0;

    public static final int TYPE_DATA = 1;

    public static final int PAGE_SIZE = 20; //默认的pageSize

    public static int defaultTotal = Integer.MAX_VALUE; //请求默认的total

    /**
     * A negative start tells setLoadMoreData to keep the computed offset instead of replacing it.
     */
    public static int defaultStart = NO_VALUE; //请求默认的start

    protected LayoutInflater inflater;

    protected List<T> items;

    protected boolean hasMore;  //是否还有更多数据

    /**
     * Row count cached by getItemCount and read by getItemViewType, so the footer check depends on
     * getItemCount having run for the current data.
     */
    protected int itemCount = 0;

    protected Context context;

    /**
     * Set when a load request is sent and cleared when a page arrives; it blocks repeat requests.
     */
    private boolean loading;

    /**
     * Start index for the next loadMore request.
     */
    private int offset;  //数据的偏移量

    protected LoadMoreListener loadMoreListener;

    private int defaultPageSize;

    private Handler handler;

    /**
     * Set when an appended page comes back empty.
     */
    private boolean loadFailed;

    private boolean footerHidden;  //加载更多的footer是否已隐藏过一次

    protected OnItemClickListener itemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public List<T> getItems() {
        return items;
    }

    public LoadMoreAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        defaultPageSize = getPageSize();
        handler = new Handler();
    }
    public void setLoadMoreData(List<T> items,int total) {
        if (items == null) {
            return;
        }
        // Uses the list's size as the count and the default start, so offset comes from
        // getLoadedCount plus this page.
        setLoadMoreData(items, items.size(), total, defaultStart);
    }

    public void setLoadMoreData(List<T> items,int itemcount,int total) {
        setLoadMoreData(items,itemcount,total, defaultStart);
    }

    public void setLoadMoreData(List<T> items, int itemcount, int total, int start) {
        setLoadMoreData(items, itemcount, total, start, true);
    }

    public void setLoadMoreData(List<T> items, int itemcount, int total, int start,boolean clear) {
        // An empty page or zero total ends paging; with clear it also drops the current rows.
        if (items == null || items.size() == 0 || total == 0){
            hasMore = false;
            if (clear){
                this.items.clear();
            }
            onDataChanged();
            notifyDataSetChanged();
            return;
        }
        Logger.debug("xlg","setLoadMoreData dataSize =" + itemcount + ", total = " + total + ", start = " +start);
        if (clear){
            this.items.clear();
        }
        this.items.addAll(items);
        // offset is the loaded count, read after the new rows are added, plus itemcount; a
        // non-negative start replaces it. Example: loaded count 0, itemcount 20, start -1 and
        // total 50 give offset 20 and hasMore true. Start 40 gives 40, still below 50.
        offset = getLoadedCount();
        offset += itemcount;
        if (start >= 0) {
            offset = start;
        }
        if (offset >= total) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        Logger.debug("xlg","setLoadMoreData hasMore = " + hasMore);
        // A new first page also resets the in-flight, failure and footer-hidden states, so a
        // pending request on the old data no longer blocks binding.
        loading = false;
        loadFailed = false;
        footerHidden = false;
        onDataChanged();
        notifyDataSetChanged();
    }




    public void addLoadMoreData(List<T> items,int total) {
        // Passes 0, so the offset advances by the page's own size.
        addLoadMoreData(items,0,total);
    }

    public void addLoadMoreData(List<T> items, int itemcount, int total) {
        // Cleared first so that both outcomes allow the footer to bind again.
        loading = false;
        if (items == null || items.size() == 0) {
            hasMore = false;
            loadFailed = true;
            onDataChanged();
            notifyDataSetChanged();
            return;
        }
        // Example: offset 20, 20 new items, itemcount 0 and total 35 give offset 40. That ends
        // paging and removes the footer row.
        if (itemcount > 0){
            offset += itemcount;
        }else{
            offset += items.size();
        }

        Logger.debug("xlg","addLoadMoreData list = " + items.size() + ",mStart = " + offset + ", total = " + total );
        if (offset >= total) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        loadFailed = false;
        this.items.addAll(items);
        onDataChanged();
        notifyDataSetChanged();
    }


    /**
     * Leaves offset and hasMore unchanged, so the footer can still show and request from the old
     * offset.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every Entry whose priority equals id and skips elements of other types. No
     * notification is sent.
     */
    public void removeItemById(int id) {
        int i = 0;
        while (i < items.size()) {
            T t = items.get(i);
            if (t instanceof Entry){
                Entry entry = (Entry) t;
                if (entry.priority == id){
                    items.remove(t);
                    // The index is not advanced after a removal, because the next element has
                    // shifted into slot i.
                    continue;
                }
            }
            i++;
        }
    }

    /**
     * In-place bubble sort by ascending priority; equal priorities keep their order. nochange is
     * true when the previous pass made a swap, and a pass without swaps ends the loop. Example:
     * [3,1,2] becomes [1,2,3] in the first pass, the second pass swaps nothing, and sorting stops.
     */
    protected void sortItems(List<Entry> items) {
        if (items == null) {
            return;
        }
        boolean nochange = true;
        for (int j = 1; j < items.size(); j++) {
            if (nochange) {
                nochange = false;
                for (int i = 0; i < items.size() - j; i++) {
                    if (items.get(i).priority > items.get(i + 1).priority) {
                        nochange = true;
                        Entry temp = items.get(i);
                        items.set(i, items.get(i + 1));
                        items.set(i + 1, temp);
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Hook called after each data update, before the adapter notifies; it is empty here.
     */
    public void onDataChanged() {

    }


    @Override
    public int getItemCount() {
        // The footer adds one row only while hasMore is set.
        itemCount = items.size();
        if (hasMore) {
            itemCount++;
        }
        return itemCount;
    }

    protected int getPageSize(){
        return PAGE_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last row; every other row reports -1.
        if (hasMore && position == itemCount - 1) {
            return getLoadMoreViewType();
        }

        return -1;
    }

    protected int findPositionById(int id) {
        for (int i = 0; i < items.size(); i++) {
            T t = items.get(i);
            if (t instanceof Entry){
                Entry entry = (Entry) t;
                if (entry.priority == id){
                    return i;
                }
            }
        }
        return NO_POSITION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only the load-more type gets a holder here; any other type yields null.
        if (viewType == getLoadMoreViewType()){
            final View view = inflater.inflate(R.layout.hl_list_loadmore,parent,false);
            // When isLoadMoreHidden is true, only the first footer created after a data reset is
            // hidden. footerHidden then lets later footers show.
            if (isLoadMoreHidden() && !footerHidden){
                view.setVisibility(View.GONE);
                footerHidden = true;
            }else{
                view.setVisibility(View.VISIBLE);
            }
            viewHolder = new LoadMoreHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // While a request is pending, every holder passed here returns at once, whether it is a
        // data row or the footer.
        if (loading){
            return;
        }
        if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // Binding the footer while more data exists sends the request for offset and page
            // size. loading stays set until a page is delivered.
            if (hasMore) {
                loading = true;
                loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                loadMoreHolder.infoText.setVisibility(View.VISIBLE);
                loadMoreHolder.infoText.setText(R.string.kk_load_more);
                if (loadMoreListener != null) {
                    Logger.debug("xlg","request start = " + offset + ", count = " + getPageSize());
                    loadMoreListener.loadMore(offset, getPageSize());
                }
            } else if (loadFailed){
                loadMoreHolder.progressBar.setVisibility(View.GONE);
                loadMoreHolder.infoText.setVisibility(View.VISIBLE);
                loadMoreHolder.infoText.setText(R.string.kk_load_fail);
            }else {
                loadMoreHolder.progressBar.setVisibility(View.GONE);
                loadMoreHolder.infoText.setVisibility(View.GONE);
                Logger.debug("xlg","size = " + items.size() + ", count = " + itemCount);
            }

        }
    }

    public abstract int getLoadMoreViewType();

    public abstract  int getLoadedCount();

    /**
     * Subclasses return true to hide the first footer after each data reset.
     */
    protected boolean isLoadMoreHidden() {
        return false;
    }

    /**
     * start is the current offset and count is the page size from getPageSize.
     */
    public interface LoadMoreListener {
        void loadMore(int start, int count);
    }

    private static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LoadMoreHolder  extends RecyclerView.ViewHolder{

        ProgressBar progressBar;
        TextView infoText;

        /**
         * Looks up the footer's progress bar and message text in the load-more layout.
         */
        public LoadMoreHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loading_more_progress);
            infoText = itemView.findViewById(R.id.loading_more_info);
        }
    }
}
