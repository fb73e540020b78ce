package com.evvelor.adapters;

import com.beltavex.threepatti.R;

/**
 * The avatars a player picks from. The index picked is the player's icon at the table.
 */
public class Images {

	public static int[] imagesNew = { R.drawable.image_001, R.drawable.image_002,
			R.drawable.image_003, R.drawable.image_004, R.drawable.image_005,
			R.drawable.image_006, R.drawable.image_007, R.drawable.image_008,
			R.drawable.image_009, R.drawable.image_010, R.drawable.image_011,
			R.drawable.image_012, R.drawable.image_013, R.drawable.image_014,
			R.drawable.image_015 };
}
