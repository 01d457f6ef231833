// Stand-in for Firebase App Indexing's Indexable: a page given to the app index, with its builder.
package com.google.firebase.appindexing;

/**
 * build gives an Indexable that keeps only its toString text, with no check that a name or url was
 * set.
 */
public interface Indexable {
    final class Builder {
        private String name;
        private String description;
        private String url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            String text = "Indexable(" + name + ", " + description + ", " + url + ")";
            return new Indexable() {
                @Override
                public String toString() {
                    return text;
                }
            };
        }
    }
}
