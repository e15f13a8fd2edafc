/*
 * Like ResourceDTO but with a list; getData returns the stored list itself, not a copy.
 */
package eu.calnevex.android.web.vo;

import java.util.List;

/**
 * The envelope of a server answer that carries a list of records: {"data": [...]}.
 */
public class ResourcesDTO<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
