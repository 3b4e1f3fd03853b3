package javastructure

/** A class holding part of a package's top-level declarations. */
class PartClass(val jClass: Class<*>)
