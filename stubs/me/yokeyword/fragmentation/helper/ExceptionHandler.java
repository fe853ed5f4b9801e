// Stand-in for Fragmentation's ExceptionHandler (me.yokeyword.fragmentation.helper): receives exceptions from fragment transactions that Fragmentation reports instead of throwing.
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
