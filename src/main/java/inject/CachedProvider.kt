package inject

/** Asks the provider it wraps once, on the first get(), and keeps the value. */
class CachedProvider(private val provider: ValueProvider) : ValueProvider {
    private val value by lazy { provider.get() }

    override fun get(): Any? = value
}
