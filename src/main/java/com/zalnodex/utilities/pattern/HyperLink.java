/*
 * Plain holder pairing a text span and its link span with start and end offsets.
 */
package com.zalnodex.utilities.pattern;

public class HyperLink {
	public CharSequence textSpan;
    public InternalURLSpan span;
    public int start;
    public int end;
}
