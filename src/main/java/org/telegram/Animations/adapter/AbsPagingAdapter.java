/*
 * Base list adapter for paged data: it shows the loaded items plus an optional extra loading row,
 * placed either before the first item or after the last, and asks a listener for the next page the
 * first time that row is rendered. Subclasses draw item rows through getItemView, receiving
 * positions already shifted to index the item list, while the final getView keeps the loading-row
 * mapping in one place. addPageData appends a page and re-arms the page request, whereas a null or
 * empty page hides the loading row and so ends paging. getItemViewType, getItem and getView each
 * repeat the same position mapping and must stay in agreement.
 */
package org.telegram.Animations.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import multi.messenger.pro.R;

public abstract class AbsPagingAdapter<T> extends BaseAdapter {
    /**
     * Never null after construction, since the constructor substitutes an empty list for a null
     * argument.
     */
    protected List<T> items;
    protected boolean showLoadingLayout;
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Set when the loading row fires onLoadPage and cleared only when a non-empty page arrives, so
     * re-rendering the loading row while a request is pending does not send duplicate requests.
     */
    private boolean requestedNextPage;
    private boolean showLoadingAtTop;

    private OnPageLoadListener pageLoadListener;

    /**
     * ListView expects view types in the range 0 to getViewTypeCount() - 1, which is why these
     * values are 0 and 1 and the count is 2.
     */
    protected enum CellViewType {
        VIEW_TYPE_ITEM(0),
        VIEW_TYPE_LOADING_LAYOUT(1);

        private int value;

        CellViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public AbsPagingAdapter(@NonNull Context context, List<T> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
        this.inflater = LayoutInflater.from(context);
    }

    public void shouldShowPageLoading(boolean isShouldShow) {
        showLoadingLayout = isShouldShow;
    }

    public void setShowLoadingAtTop(boolean isLoadingAtTop) {
        showLoadingAtTop = isLoadingAtTop;
    }

    public void setPageLoadListener(OnPageLoadListener listener) {
        pageLoadListener = listener;
    }

    /**
     * A null or empty page turns the loading row off rather than clearing requestedNextPage, so no
     * further page is requested after the data runs out.
     */
    public void addPageData(List<T> data) {
        if (data == null || data.isEmpty()) {
            showLoadingLayout = false;
        } else {
            requestedNextPage = false;
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 5 items: at the bottom, getCount is 6 and position 5 is the loading row; at
        // the top, position 0 is the loading row and positions 1 to 5 map to items 0 to 4.
        if (showLoadingLayout) {
            if (showLoadingAtTop) {
                if (position == 0) {
                    return CellViewType.VIEW_TYPE_LOADING_LAYOUT.getValue();
                }
            } else {
                if (position == items.size()) {
                    return CellViewType.VIEW_TYPE_LOADING_LAYOUT.getValue();
                }
            }
        }

        return CellViewType.VIEW_TYPE_ITEM.getValue();
    }

    @Override
    public boolean isEnabled(int position) {
        // Keeps the loading row from being clickable or selectable while every item row stays
        // enabled.
        return !showLoadingLayout || getItemViewType(position) == CellViewType.VIEW_TYPE_ITEM.getValue();
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size()) + (showLoadingLayout ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // Stays null for the loading row, so callers of getItem must expect null at that position.
        T item = null;

        if (showLoadingLayout) {
            if (showLoadingAtTop) {
                if (position != 0) {
                    item = items.get(position - 1);
                }
            } else {
                if (position != items.size()) {
                    item = items.get(position);
                }
            }
        } else {
            item = items.get(position);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (showLoadingLayout) {
            if (showLoadingAtTop) {
                if (position == 0) {
                    convertView = getLoadingView(convertView, parent);
                    return convertView;
                }
            } else {
                if (position == items.size()) {
                    convertView = getLoadingView(convertView, parent);
                    return convertView;
                }
            }

            // Removes the loading row's offset so subclasses index items from 0 whichever end the
            // loading row is on.
            if (showLoadingAtTop) {
                position--;
            }
        }

        convertView = getItemView(position, convertView, parent);

        return convertView;
    }

    /**
     * Runs while the list lays out rows, so onLoadPage is called synchronously from getView; an
     * override must keep this request logic or call super.
     */
    protected View getLoadingView(View convertView, ViewGroup parent) {
        if (pageLoadListener != null && !requestedNextPage) {
            requestedNextPage = true;
            pageLoadListener.onLoadPage();
        }

        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row correct layout params;
            // a recycled convertView can be reused as is because the loading row has its own view
            // type.
            convertView = inflater.inflate(R.layout.abs_paging_adapter_loading_view, parent, false);
        }

        return convertView;
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public interface OnPageLoadListener {
        void onLoadPage();
    }
}
