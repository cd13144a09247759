/**
 * A list row: a title and the line below it. Menu rows are plain TDRows; TDItem extends it.
 */
class TDRow { String title,desc; }
