package app.selection

/**
 * What an ad slot of a timeline shows: a native ad's title and picture.
 */
class SelectionItem(val title: String, val imageUrl: String?)
