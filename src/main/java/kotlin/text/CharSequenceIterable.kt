/*
 * Exposes a CharSequence's characters as an Iterable<Char> through its own iterator.
 */
package kotlin.text

private class CharSequenceIterable(val text: CharSequence) : Iterable<Char> {
    public override fun iterator(): Iterator<Char> {
        return text.iterator()
    }
}
