/*
 * Four operation kinds: create, update, delete and read.
 */
package kr.co.renvetor.servlet;

public enum CUD {
	CREATE, UPDATE, DELETE, READ
}
