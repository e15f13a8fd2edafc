/*
 * Generic over the record type, so one envelope serves every single-record answer.
 */
package eu.calnevex.android.web.vo;

/**
 * The envelope of a server answer that carries one record: {"data": {...}}.
 */
public class ResourceDTO<T> {

    private T data;

    public T getData() {
        return data;
    }
}
