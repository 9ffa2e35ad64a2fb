/*
 * Plain Vector of strings, the list type a Rotator steps through.
 */
package app.core;

import java.util.Vector;

class StringList extends Vector<String>
{
}
