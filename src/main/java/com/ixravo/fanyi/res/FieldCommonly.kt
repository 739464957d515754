/*
 * Supplies a fixed glossary of Chinese-to-English term pairs for each translation domain in
 * FieldProfession. getCommonlyLanguage is the only entry point: it dispatches on the field to one
 * private builder per domain. general, the only enum value without its own case, falls to the else
 * branch and gets an empty array. The object holds no state, and each builder calls arrayOf, so
 * every call returns a new array.
 */
package com.ixravo.fanyi.res

object FieldCommonly {
    /**
     * Each pair holds the Chinese term as first and the English term as second. For example, novel
     * yields seven pairs, each of the other four domains yields ten, and general yields an array
     * of size zero, so callers must handle an empty result.
     */
    fun getCommonlyLanguage(field: FieldProfession): Array<Pair<String, String>> {
        return when (field) {
            FieldProfession.electronics -> getElectronicsLanguage()
            FieldProfession.finance -> getFinanceLanguage()
            FieldProfession.mechanics -> getMechanicsLanguage()
            FieldProfession.medicine -> getMedicineLanguage()
            FieldProfession.novel -> getNovelLanguage()
            else -> emptyArray()
        }
    }

    /**
     * Ten electronics terms, most with the English spelled out in full. The two resistance-state
     * entries append the abbreviation after a full-width comma inside the English value.
     */
    private fun getElectronicsLanguage(): Array<Pair<String, String>> {
        return arrayOf(
                "互补金属氧化物半导体" to "Complementary Metal Oxide Semiconductor" ,
                "复杂可编程逻辑器件" to "Complex Programmable Logic Device" ,
                "中央处理器" to "central processing unit" ,
                "数字信号处理" to "Digital Signal Processing" ,
                "电子设计自动化" to "Electronic Design Automation" ,
                "场效应晶体管" to "field-effect transistor" ,
                "现场可编程门阵列" to "Field Programmable Gate Array" ,
                "图形处理器" to "General Processing Unit" ,
                "高阻态" to "high-resistance state ，HRS" ,
                "低阻态" to "low- resistance state ，LRS"
        )
    }

    /**
     * Ten finance terms, ordered alphabetically by the English side.
     */
    private fun getFinanceLanguage(): Array<Pair<String, String>> {
        return arrayOf(
                "总需求" to "aggregate demand" ,
                "社会商品购买力" to "aggregate purchasing power" ,
                "总供给（社会总供给）" to "aggregate supply" ,
                "蓝酬股" to "blue chip stock" ,
                "保税区" to "bonded area" ,
                "周期谷底" to "bottom (trough) of business cycle" ,
                "过度银行" to "bridge bank" ,
                "预算约束" to "budget constraint" ,
                "设备利用率" to "capacity utilization" ,
                "资本项目可兑换" to "capital account convertibility"
        )
    }

    /**
     * Ten terms on hydraulic machinery and water turbines.
     */
    private fun getMechanicsLanguage(): Array<Pair<String, String>> {
        return arrayOf(
                "水电能源学" to "Science of HydrOelectric Energy" ,
                "水动力学" to "Water Dynamics" ,
                "水机工艺结构分析" to "Technics Structure Analysis of Hydraulic Machinery" ,
                "水力机械测试技术" to "Test Technique of Hydraulic Machinery" ,
                "水力机械的汽蚀" to "Gas Etching of Hydraulic Machinery" ,
                "水力机械调节" to "Adjustment of Hydraulic Machinery" ,
                "水力机械强度计算" to "Intensity Calculation of Hydraulic Machinery" ,
                "水力机械原理" to "Principles of Hydraulic Machinery" ,
                "水轮机" to "Water-Turbine Engine" ,
                "水轮机调节" to "Water-Turbine Engine Adaptation"
        )
    }

    /**
     * Ten medicine terms; the first English value adds the LD100 abbreviation after a semicolon.
     */
    private fun getMedicineLanguage(): Array<Pair<String, String>> {
        return arrayOf(
                "绝对致死剂量 " to " absolute lethal dose; LD100" ,
                "吸收速率常数 " to "absorption rate constant" ,
                "加速试验 " to "accelerated testing" ,
                "乙酰胆碱酯酶 " to "acetylcholinesterase" ,
                "乙酰胆碱 " to "acetylcholine" ,
                "丙烯酸树酯 " to "acrylic acid resin" ,
                "激活作用 " to "activation" ,
                "激活剂  " to "activator" ,
                "主动靶向制剂 " to "active targeting preparation" ,
                "急性毒性实验" to "acute toxicity test"
        )
    }

    /**
     * Seven network-literature terms, the shortest of the five tables.
     */
    private fun getNovelLanguage(): Array<Pair<String, String>> {
        return arrayOf(
                "网络文学本体" to "The noumenon of network literature" ,
                "网络文学特质" to "The characteristics of network literature" ,
                "网络文学形态" to "The form of network literature" ,
                "网络文学体式" to "Network literature style" ,
                "网络文学产业" to "Network literature industry" ,
                "网络文学批评" to "Network literary criticism" ,
                "网络文学的语言特点 " to "Language features of network literature"
        )
    }

}
