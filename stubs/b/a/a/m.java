/*
 * Stand-in for an outside download library (package b.a.a) that no registry serves, written from
 * DownloadManager's calls: a request's priority.
 */
package b.a.a;

public enum m {
    HIGH
}
