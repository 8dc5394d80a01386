/*
 * Empty abstract base type that declares no fields or methods.
 */
package me.melledex;

public abstract class BaseAbstractModel {

}
