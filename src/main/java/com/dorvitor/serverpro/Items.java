package com.dorvitor.serverpro;

/**
 * An entry of DbHelper's item list. DbHelper only declares the list, so the class has no members.
 */
public class Items {
}
