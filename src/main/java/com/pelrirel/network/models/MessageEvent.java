/*
 * Declares an empty class with no fields or methods; instances carry no data.
 */
package com.pelrirel.network.models;

public class MessageEvent {
}
