package com.veltabex;

//** Veltabex Filter */
public class VeltabexFilter {
	/**
	 * Type codes for setType; an instance built with the no-argument constructor has type 0, which
	 * matches none of them.
	 */
	public static final int TYPE_MENU = 0xAA00;
	public static final int TYPE_CELL = 0xAA01;
	public static final int TYPE_CANCEL = 0xAAAA;
	private String title = null;
    private int icon = 0;
    private int type = 0;
    private String id = null;

    public VeltabexFilter() {
    }// public VeltabexFilter()
    /**
     * Setters run in a different order than the parameters, which has no effect since each only
     * assigns one field.
     */
    public VeltabexFilter(int _type, int _icon, String _title, String _id) {
    	setIcon(_icon);
    	setType(_type);
        setTitle(_title);
        setId(_id);
    }// public VeltabexFilter(int _type, int _icon, String _title, String _id)
    /**
     * Copies all four fields from filter, which must not be null.
     */
    public VeltabexFilter(VeltabexFilter filter) {
    	this.setIcon(filter.icon);
        this.setTitle(filter.title);
        this.setType(filter.type);
        this.setId(filter.id);
    }// public VeltabexFilter(VeltabexFilter filter)
    public void setId(String id) {
        this.id = id;
    }// public void setId(String id)
    public void setTitle(String _title) {
        title = _title;
    }// public void setTitle(String _title)
    public void setIcon(int _icon) {
    	this.icon = _icon;
    }// public void setIcon(int _icon)
    public void setType(int _type) {
    	this.type = _type;
    }// public void setType(int _type)
    public String getTitle() {
    	return title;
    }// public String getTitle()
    public int getIcon() {
        return icon;
    }// public int getIcon()
    public int getType() {
        return type;
    }// public int getType()
    public String getId() {
        return id;
    }// public String getId()

}// public class VeltabexFilter
