/*
 * Stand-in for Crosswalk's XWalkWebResourceRequest, which no registry serves: a request an XWalkView
 * stand-in never makes.
 */
package org.xwalk.core;

public interface XWalkWebResourceRequest {
}
