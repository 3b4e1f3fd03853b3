package datastore

/** Configuration of a preferences store. */
class StoreConfig
