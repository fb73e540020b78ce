/*
 * Calls both list fillers twice in mixed order and checks that the lists hold 4 and 3 entries, as
 * after a single fill.
 */
package com.evvelor.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DrawerOptionsTest {

	@Test
	public void eachListIsFilledOnceWhateverTheOrder() {
		DrawerOptions.setGroupData();
		DrawerOptions.setChildGruopData();
		DrawerOptions.setChildGruopData();
		DrawerOptions.setGroupData();
		assertEquals(4, DrawerOptions.groupItem.size());
		assertEquals(3, DrawerOptions.childItem.size());
	}
}
