package event

/** A one-off pick on the country page, carrying the picked [data]. */
class CountryEvent<T>(val data: T?)
