package androidx.databinding

/**
 * What the data-binding compiler would generate for an app without binding adapters; no such
 * compiler runs in this build.
 */
interface DataBindingComponent
