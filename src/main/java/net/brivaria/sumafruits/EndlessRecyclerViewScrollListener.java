package net.brivaria.sumafruits;

import androidx.recyclerview.widget.RecyclerView;

/** A scroll listener that asks for the next page of a list. */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
