package com.evvelor.adapters;

import java.util.ArrayList;

/**
 * Static drawer lists shared by the whole process. The flags stop repeated setup calls from adding
 * duplicate entries.
 */
public class DrawerOptions {
	public static ArrayList<String> groupItem = new ArrayList<String>();
	public static ArrayList<Object> childItem = new ArrayList<Object>();

	public static boolean isGroupDataSet = false;
	public static boolean isChildDataSet = false;

	/**
	 * Runs once per process; later calls leave the four groups as they are.
	 */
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

			ArrayList<String> child = new ArrayList<String>();
			childItem.add(child);

			ArrayList<String> child1 = new ArrayList<String>();
			childItem.add(child1);

			ArrayList<String> child2 = new ArrayList<String>();
			childItem.add(child2);
			isChildDataSet = true;
		}
	}

}
