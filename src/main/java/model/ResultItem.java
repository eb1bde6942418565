package model;

/**
 * One result the editor lists to a panel through ResultCallback.
 */
public class ResultItem {
}
