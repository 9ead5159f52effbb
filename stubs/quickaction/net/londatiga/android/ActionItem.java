/*
 * Stand-in for the ActionItem class of the outside QuickAction popup library, which no package
 * registry here serves. Written from the app's use of it: an id and a title for one popup entry.
 */
package net.londatiga.android;

public class ActionItem {
	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
