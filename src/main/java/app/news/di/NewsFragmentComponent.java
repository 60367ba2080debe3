/*
 * Contract for filling a NewsFragment's injected fields from the graph.
 */
package app.news.di;

import app.news.ui2.NewsFragment;

public interface NewsFragmentComponent
{
	void inject(NewsFragment newsFragment);
}
