/*
 * Lucene analyzer whose token stream is ValdatorTokenizer output passed through PorterStemFilter,
 * so running, runs and run are indexed alike.
 */
package valdator.roi.lucene.common;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Analyzer that splits text like ValdatorAnalyzer (without a session, so with the default token
 * chars) and reduces each token to its stem (Porter stemmer).
 */
public class StemmingAnalyzer extends Analyzer {

    public TokenStream tokenStream(String fieldName, Reader reader) {
        // A new tokenizer and filter are built on every call, so nothing is shared between
        // streams.
        return new PorterStemFilter(new ValdatorTokenizer(reader, null));
    }
}
