package app.ui.compat;

import java.util.Objects;

import content.ContentSource;
import parsing.ParseFailureException;
import trie.TrieNode;

/**
 * Most methods only work on {@link String} typed data.
 */
public final class TrieCursor {
    public Object data;
    public int position;

    public TrieCursor(int startPosition, Object[] values) {
        this.position = startPosition;
        this.data = values;
    }

    public TrieCursor(final int ignored) {
    }

    public TrieCursor(ContentSource source, int startPosition) {
        Objects.requireNonNull(source);
        this.data = source;
        this.position = startPosition;
    }

    public char charAt(int pos) {
        String text = (String) data;
        if (pos >= text.length()) {
            return '\0';
        }
        return text.charAt(pos);
    }

    public void addTrieEntry(Object value, byte[]... parts) {
        TrieNode node = (TrieNode) data;
        int byteCount = 0;
        int partCount = parts.length;
        for (int i = 0; i < partCount; ++i) {
            byte[] part = parts[i];
            for (byte b : part) {
                TrieNode nextNode = (TrieNode) node.children.get(b);
                if (nextNode == null) {
                    nextNode = new TrieNode();
                    node.children.put(b, nextNode);
                }
                node = nextNode;
                byteCount++;
            }
        }
        if (byteCount == 0) {
            throw new IllegalArgumentException("Parts must contain at least one byte.");
        } else if (node.value != null) {
            throw new RuntimeException("Value already set for this trie node");
        } else {
            node.value = value;
            position = Math.max(position, byteCount);
            return;
        }
    }

    public Object lookupValue(byte[] buffer, int numBytes) {
        TrieNode node;
        Object value;
        if (numBytes > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
        node = (TrieNode) data;
        value = node.value;

        int numBytesProcessed = 0;
        while (numBytesProcessed < numBytes) {
            byte b = buffer[numBytesProcessed];
            node = (TrieNode) node.children.get(b);
            if (node == null) {
                break;
            }

            Object nodeValue = node.value;
            if (nodeValue != null) {
                value = nodeValue;
            }

            numBytesProcessed++;
        }

        return value;
    }

    public int parseNumber(int maxNumber, String string) throws ParseFailureException {
        int currentChar = charAt(position);

        boolean foundNumber = false;
        int num = 0;

        while (true) {
            if (currentChar < '0' || currentChar > '9') {
                if (!foundNumber) {
                    throw new ParseFailureException(string, 5);
                }
                if (num > maxNumber) {
                    return maxNumber;
                }
                if (num < 0) {
                    return 0;
                }
                return num;
            } else {
                num = ((currentChar - '0') + (num * 10));
                foundNumber = true;
                position++;
                currentChar = charAt(position);
            }
        }
    }

    public char peekChar() {
        String text = (String) data;
        if (position >= text.length()) {
            return '\u0000';
        }
        return text.charAt(position);
    }

    public TrieCursor() {
        this.data = new TrieNode();
        this.position = 0;
    }

    public boolean hasMore() {
        return position < ((String) data).length();
    }

    public void advance(){
        position++;
    }
}
