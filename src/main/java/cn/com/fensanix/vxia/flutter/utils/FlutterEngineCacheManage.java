/*
 * Hands out one shared Flutter engine: getFlutterEngine looks it up in the global
 * FlutterEngineCache under a fixed id and, when nothing is stored there, has init build an engine,
 * start its default Dart entrypoint and store it under that same id, then looks it up again.
 */
package cn.com.fensanix.vxia.flutter.utils;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public enum FlutterEngineCacheManage {


    INSTANCE;


    public FlutterEngine getFlutterEngine(Context context){
        FlutterEngine instance = FlutterEngineCache.getInstance().get("my_engine_id");
        if(instance == null){
            init(context);
            instance = FlutterEngineCache.getInstance().get("my_engine_id");
        }

        return instance;
    }

    public void init(Context context){

        FlutterEngine flutterEngine = new FlutterEngine(context);

        // Dart starts before the engine is cached, so callers get an engine that is already
        // running.
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());

        FlutterEngineCache.getInstance().put("my_engine_id", flutterEngine);
    }


}
