package com.lantevik.chemistry;

/**
 * A substance's name in one locale, as stored in substances_names.
 */
public class SubstanceName {
    private int mId;
    private String mName;
    private String mLocale;

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
