// Stand-in for XBanner's Transformer (not served): the page change effects; Default slides plainly.
package com.stx.xhb.xbanner.transformers;

public enum Transformer { Default }
