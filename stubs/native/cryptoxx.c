/*
 * Stand-in for libcryptoxx, the crypto library that the provider's engine depends on and that
 * com.component.Ckslibrary loads first. The engine stand-in needs none of it, so it is empty.
 */
