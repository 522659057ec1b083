/*
 * Holds one statistics event: the reporting system, the event name, a timestamp and a parameter
 * map. Lombok generates accessors, equals/hashCode and a builder, and @Singular lets the builder
 * add params entries one at a time.
 */
package net.alromex.protocols.json;

import java.util.Map;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Singular;
import net.alromex.util.NoObfuscation;

/**
 * 'statistics' data
 * 
 */
@Builder(toBuilder = true)
@Data
@NoArgsConstructor
public class StatisticsData implements NoObfuscation {

	private  String system;
	private  String event;
	private  long timestamp;
	@Singular
	private  Map<String,Object> params;

	public StatisticsData(String system, String event, long timestamp, Map<String, Object> params) {
		this.system = system;
		this.event = event;
		this.timestamp = timestamp;
		this.params = params;
	}

}
