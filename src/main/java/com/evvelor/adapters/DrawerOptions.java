/*
 * Static drawer data filled once per process: four empty group labels and three empty child lists.
 * A flag guards each list, so later calls add nothing.
 */
package com.evvelor.adapters;

import java.util.ArrayList;

public class DrawerOptions {
	public static ArrayList<String> groupItem = new ArrayList<String>();
	public static ArrayList<Object> childItem = new ArrayList<Object>();

	public static boolean isGroupDataSet = false;
	public static boolean isChildDataSet = false;

	public static void setGroupData() {

		if (!isGroupDataSet) {
			groupItem.add("");
			groupItem.add("");
			groupItem.add("");
			groupItem.add("");
			isGroupDataSet = true;
		}
	}

	public static void setChildGruopData() {
		if (!isChildDataSet) {

			// Each child entry is stored as an Object, so readers must cast it back to
			// ArrayList<String>.
			childItem.add(new ArrayList<String>());
			childItem.add(new ArrayList<String>());
			childItem.add(new ArrayList<String>());
			isChildDataSet = true;
		}
	}

}
