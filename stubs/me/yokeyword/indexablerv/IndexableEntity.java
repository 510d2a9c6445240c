// Stand-in for me.yokeyword.indexablerv.IndexableEntity: the row data an IndexableAdapter groups by its name.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    /** The name whose first letter (pinyin initial for Chinese) is the row's index letter. */
    String getFieldIndexBy();
}
