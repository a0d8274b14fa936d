/*
 * Declares no fields or methods; callbacks pass it around as an opaque value.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

public class User {
}
