package ve;

/**
 * Stand-in for the promotion library's entry of its gift list: one promoted app.
 */
public class GiftEntry {
}
