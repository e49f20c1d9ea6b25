/*
 * Builds a reader extension over a source and, when the source's type list ends with TRIGGER,
 * fills in its store by parsing the source stream. The constructor checks the store for the three
 * REQUIRED types; if any is absent it opens the stream, merges the parsed entries into the store
 * and keeps the parsed value in result.
 */
package app.extension;

import app.io.ResourceUtil;

import app.context.ExtensionContext;

import app.source.Extensible;
import app.source.ExtensionSource;

import app.base.ExtensionBase;

import app.value.ExtensionValue;

import java.util.Arrays;
import java.util.List;

import app.core.ExtensionStore;
import app.core.ExtensionStream;
import app.core.ExtensionType;

import app.parse.ParseResult;

public final class ExtensionReader extends ExtensionBase implements Extensible
{
    private int limit = Integer.MAX_VALUE;
    private final ExtensionContext context;

    private ExtensionValue result;

    public ExtensionReader(ExtensionSource source, ExtensionContext context)
    {
        super(source, ExtensionType.READER);
        this.context = context;
        List<ExtensionType> types = source.getTypes();
        // A null or empty type list skips loading, leaving result null.
        if(types != null && !types.isEmpty() && ExtensionType.TRIGGER.equals(types.get(types.size() - 1)))
        {
            List<ExtensionType> requiredTypes = Arrays.asList(ExtensionType.REQUIRED_FIRST, ExtensionType.REQUIRED_SECOND, ExtensionType.REQUIRED_THIRD);
            ExtensionStore store = source.getStore();
            boolean missing = false;
            for(ExtensionType type : requiredTypes)
            {
                if(!store.containsKey(type))
                {
                    missing = true;
                    break;
                }
            }
            if(missing)
            {
                ExtensionStream stream = null;
                // Parse failures propagate out of the constructor, but finally still closes any
                // stream that was opened.
                try
                {
                    stream = source.openStream();
                    ParseResult parsed = stream.parse();
                    source.getStore().putAll(parsed.getEntries());
                    this.result = parsed.getValue();
                }
                finally
                {
                    ResourceUtil.closeQuietly(stream);
                }
            }
        }
    }
}
