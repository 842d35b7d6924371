/*
 * An immutable drawer menu row: every value is fixed by the constructor and only read back through
 * getters.
 */
package com.music.lay.musiclay.model;

/**
 * A drawer menu row. type: 1 = toggle, 2 = check, 0 = normal.
 */
public class MenuItemSliding {
	private long id;
	private int thumbIcon;
	private String name;
	private String tag;
	private int type;

	public MenuItemSliding(long id, int thumbIcon, String name, String tag,
			int type) {
		this.id = id;
		this.thumbIcon = thumbIcon;
		this.name = name;
		this.tag = tag;
		this.type = type;
	}

	public int getThumbIcon() {
		return thumbIcon;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

}
