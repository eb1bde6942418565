package event

/** A detail screen returned to the list fragment named target, on the given item. */
class ResultEvent<T>(val item: T, val target: String?)
