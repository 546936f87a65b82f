package com.zenderex.scan;

/**
 * A single junk row, cleaned through its content's own paths.
 */
public class ContentItem extends CheckableItem<JunkContent> {
}
