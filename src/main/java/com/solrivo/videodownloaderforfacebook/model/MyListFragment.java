/*
 * Methods a list screen offers for deleting items, updating visibility from a length, and taking
 * new video items.
 */
package com.solrivo.videodownloaderforfacebook.model;

import java.util.ArrayList;

public interface MyListFragment {

	public void deleteItems();

	public void updateVisabilty(int length);

	public void publishUpdates(ArrayList<VedioItem> items);

}
