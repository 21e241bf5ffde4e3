package trie;

import java.util.HashMap;

/**
 * One node of a byte trie: its children by next byte, and the value stored here, if any.
 */
public final class TrieNode {
    /**
     * Raw map: each key is a next byte and each value a child TrieNode.
     */
    public final HashMap children = new HashMap();
    /**
     * Null when no value is stored at this node.
     */
    public Object value;
}
