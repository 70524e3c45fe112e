/*
 * ValueSource specialised to MetaDto, adding no members of its own.
 */
package io.tormera.sdk;

public interface ConfigSource extends ValueSource<MetaDto> {
}
