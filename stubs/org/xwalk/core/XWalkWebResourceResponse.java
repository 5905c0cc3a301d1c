/*
 * Stand-in for Crosswalk's XWalkWebResourceResponse, which no registry serves: a response that replaces
 * a request; the XWalkView stand-in never asks for one.
 */
package org.xwalk.core;

public class XWalkWebResourceResponse {
}
