/*
 * Enum constants for each phase of a playlist manager's loading, expanding and saving, with their
 * success, error and cancel outcomes.
 */
package com.mivorio.dev614192.app669782;

/**
 * Status of a playlist manager, stored by name in its preferences.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, EXPANDING, EXPANDED, ERROR_EXPANDING,
    CANCELLED_LOADING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
