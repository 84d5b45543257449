/*
 * A label and value pair, used for a profile's custom fields.
 */
package com.wellaren.data;

/** One label and value row. */
public class ForumStatisticItem {
    public String label;
    public String value;
}
