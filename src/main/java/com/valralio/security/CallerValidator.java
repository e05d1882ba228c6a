/*
 * Decides from a uid whether the caller holding it is accepted.
 */
package com.valralio.security;

public interface CallerValidator {
    boolean isValid(int uid);
}
