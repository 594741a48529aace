/*
 * Adds nothing to ClassifyModel2 and keeps the same id, name and child list.
 */
package com.quarinex.Bean;

public class ClassifyModel extends ClassifyModel2 {
}
