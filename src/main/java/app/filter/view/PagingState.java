/*
 * Exposes one query: whether a load is currently in progress.
 */
package app.filter.view;

public interface PagingState {
    boolean isLoading();
}
