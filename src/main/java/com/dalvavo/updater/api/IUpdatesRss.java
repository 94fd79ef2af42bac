package com.dalvavo.updater.api;

import com.dalvavo.updater.UpdaterException;

import java.sql.Date;

import org.w3c.dom.Document;

/**
 * Provide RSS feed capabilities. The filter may be used
 * to pass different filtering criteria on the same endpoint.
 */
public interface IUpdatesRss
{
    /**
     * The range bounds are java.sql.Date, not java.util.Date.
     */
    Document feed(Date from, Date to, Object filter) throws UpdaterException;
}
