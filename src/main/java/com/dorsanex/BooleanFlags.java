/*
 * Holds one shared boxed false constant for code that needs a Boolean object.
 */
package com.dorsanex;

public final class BooleanFlags
{
  public static final Boolean falseValue = Boolean.FALSE;
}
